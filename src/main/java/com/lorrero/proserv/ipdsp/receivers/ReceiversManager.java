/*
 * Builds the headset, network and media-button receiver managers, initialises each with a context
 * and keeps them in one list so their receivers register and unregister together. initReceivers
 * must run first, or both loops find an empty list and do nothing.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.Context;

import com.lorrero.proserv.ipdsp.IPDSPManager;

import java.util.ArrayList;
import java.util.List;

public class ReceiversManager
{
    private List<IReceiverManager> receiverManagerList = new ArrayList<IReceiverManager>();
    private IPDSPManager ipdspManager = null;

    public ReceiversManager(IPDSPManager squaleAudioManager)
    {
        ipdspManager = squaleAudioManager;
    }

    public void initReceivers(Context context)
    {
        // Headset Manager
        HeadsetManager manager = new HeadsetManager(ipdspManager);
        manager.init(context);
        // Calling initReceivers again appends a second set of managers, so later loops act on each
        // receiver twice.
        receiverManagerList.add(manager);

        // Network Manager
        NetworkManager networkManager = new NetworkManager(ipdspManager);
        networkManager.init(context);
        receiverManagerList.add(networkManager);

        // Media Button Manager
        MediaButtonManager mediaButtonManager = new MediaButtonManager();
        mediaButtonManager.init(context);
        receiverManagerList.add(mediaButtonManager);
    }

    public void registerReceivers()
    {
        for (IReceiverManager manager : receiverManagerList)
        {
            manager.registerReceiver();
        }
    }

    public void unregisterReceivers()
    {
        for (IReceiverManager manager : receiverManagerList)
        {
            manager.unregisterReceiver();
        }
    }
}
