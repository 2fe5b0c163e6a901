// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (not served; the served
// opensdk uses another package): the authorization response WeChat sends back to the app's
// wxapi.WXEntryActivity. The stand-in sign-in carries nothing in it.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class SendAuth {

    /**
     * Holds no fields here and ignores the bundle, while the WeChat SDK's Resp reads the auth code
     * and state from it.
     */
    public static class Resp {

        /**
         * @param bundle the extras WeChat started WXEntryActivity with
         */
        public Resp(Bundle bundle) {
        }
    }
}
