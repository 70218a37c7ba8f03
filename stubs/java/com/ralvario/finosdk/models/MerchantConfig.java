// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask, the OTP tasks).
package com.ralvario.finosdk.models;

/**
 * The merchant's settings for the running transaction: merchant id, version, client reference and
 * the URL the client response is posted to. They come from the app's decrypted RequestData
 * (MerchantId, Version, ClientRefID, RETURNURL), stored by MainTransactionActivity through set.
 */
public class MerchantConfig {

    private static MerchantConfig instance;

    private String merchantId;
    private String version;
    private String clientRefId;
    private String clientResponseUrl;

    public static synchronized MerchantConfig getInstance() {
        if (instance == null) {
            instance = new MerchantConfig();
        }
        return instance;
    }

    public void set(String merchantId, String version, String clientRefId, String clientResponseUrl) {
        this.merchantId = merchantId;
        this.version = version;
        this.clientRefId = clientRefId;
        this.clientResponseUrl = clientResponseUrl;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getVersion() {
        return version;
    }

    public String getClientRefId() {
        return clientRefId;
    }

    public String getClientResponseUrl() {
        return clientResponseUrl;
    }
}
