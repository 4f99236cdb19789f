/*
 * Backend user and secret from backend_credentials; ConfigController joins them as user:secret and
 * stores that Base64-encoded under AUTH_BACKEND.
 */
package de.obvovan.tagesschau.config;

public class Credentials {

    public String mUser;
    public String mSecret;
    
    public Credentials(String _user, String _secret){
        mUser = _user;
        mSecret = _secret;
    }
    
    public String getUser() {
        return mUser;
    }
    
    public String getSecret() {
        return mSecret;
    }
    
}
