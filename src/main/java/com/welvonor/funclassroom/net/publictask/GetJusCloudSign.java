/*
 * Builds a GET request to Server.GET_JUSCLOUD_SIGN whose parameters carry a nonce and an
 * identifier. The response type is JusCloudSign.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.JusCloudSign;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a CyvaBex sign for a given identifier and nonce, parsed as JusCloudSign.
 */
public class GetJusCloudSign extends BaseTask<JusCloudSign> {

    private String cyvabexId;
    private String cyvabexNonce;


    /**
     * The identifier comes before the nonce here, the reverse of the order in which getParams adds
     * them.
     */
    public GetJusCloudSign(ITaskFinishListener taskFinishListener, String cyvabexId, String nonce) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<JusCloudSign>() {
        }.getType());
        this.cyvabexId = cyvabexId;
        this.cyvabexNonce = nonce;
    }

    @Override
    protected String getUrl() {
        return Server.GET_JUSCLOUD_SIGN;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // The nonce entry is added first and the identifier second, regardless of the
        // constructor's argument order.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_CYVABEX_NONCE, cyvabexNonce));
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_CYVABEX_ID, cyvabexId));
        return parasList;
    }
}
