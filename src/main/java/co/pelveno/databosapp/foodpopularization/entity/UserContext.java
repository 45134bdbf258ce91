/*
 * Holds the logged-in user's details in one lazily created shared instance, reached through
 * getUserContext. Setters return the instance so calls can be chained. token is a public field
 * that request code reads directly for its x-access-token header.
 */
package co.pelveno.databosapp.foodpopularization.entity;

public class UserContext {

    private static UserContext userContext;
    private UserContext(){}
    private String userName;
    private String encryptPwd;
    private String usrCod;
    private String databaseName;
    private String actName;
    /**
     * Stays null until something assigns it; both request methods here send it unchanged.
     */
    public String token;

    private String yeard;
    /**
     * Creates the instance on the first call and returns that same one afterwards, so values set
     * through one caller are read by all others.
     */
    public static UserContext getUserContext(){
        if(userContext == null)
            userContext = new UserContext();
        return userContext;
    }


    public String getActName() {
        return actName;
    }

    public UserContext setActName(String actName) {
        this.actName = actName;
        return this;
    }

    public String getYeard() {
        return yeard;
    }

    public UserContext setYeard(String yeard) {
        this.yeard = yeard;
        return this;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public UserContext setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public String getUsrCod() {
        return usrCod;
    }

    public UserContext setUsrCod(String usrCod) {
        this.usrCod = usrCod;
        return this;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public UserContext setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public UserContext setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
