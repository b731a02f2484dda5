package com.brareno.app;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;

public class PPApp {

    /**
     * The game's app id, given in its strings as pp_app_id.
     */
    public static int getAppId() {
        return Integer.parseInt(PPAppUtil.getString(PPBase.Factory.getInstance().getAppContext(), "pp_app_id"));
    }
}
