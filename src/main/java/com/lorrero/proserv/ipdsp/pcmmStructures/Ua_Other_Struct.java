/*
 * Holds a message id, a cadence, a length and a body string, all set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class Ua_Other_Struct {
		
	  public int msgID ;
	  public int cadence; 
	  /**
	   * messLength is stored as given and is not derived from messBody.length().
	   */
	  public int messLength; 
	  public String messBody; 
		
	  public Ua_Other_Struct(int msgID,int cadence,int messLength,String messBody){
	  
		  this.msgID = msgID;
		  this.cadence = cadence;
		  this.messLength = messLength;
		  this.messBody = messBody;
	  }
}
