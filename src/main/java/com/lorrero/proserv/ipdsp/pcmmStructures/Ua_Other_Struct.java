package com.lorrero.proserv.ipdsp.pcmmStructures;

/**
 * Values are stored by position: msgID, cadence, messLength, messBody.
 */
public class Ua_Other_Struct {
		
	  public int msgID ;
	  public int cadence; 
	  /**
	   * messLength is stored independently and is not derived from messBody.
	   */
	  public int messLength; 
	  public String messBody; 
		
	  public Ua_Other_Struct(int val1,int val2,int val3,String val4){
	  
		  this.msgID = val1;
		  this.cadence = val2;
		  this.messLength = val3;
		  this.messBody = val4;
	  }
}
