/*
 * Callback type that receives the DownloadModel.Nodes from a download.
 */
package com.norrerio.pf.api;

import com.norrerio.pf.models.DownloadModel;

public interface DownloadNodesCallback {

    void onNodesReceived(DownloadModel.Nodes nodes);
}
