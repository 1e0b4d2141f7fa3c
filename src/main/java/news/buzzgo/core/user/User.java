/*
 * Holds a signed-in user's profile, server account data and session token in one mutable bean.
 * Instances are rebuilt rather than patched: fromAccount and fromToken each copy a previous User
 * and replace one group of fields, from a UserAccount or a UserToken respectively, while
 * toUserToken extracts the token fields again. Both factories dereference prevUser, so it must not
 * be null. GoogleUserMapper produces the initial User from sign-in data.
 */
package news.buzzgo.core.user;

import news.buzzgo.core.data.network.bean.UserAccount;
import news.buzzgo.core.data.network.bean.UserToken;

public class User extends BaseUser {

    private String accountId;
    private String accessToken;

    private String refreshToken;

    private String tokenType;
    /**
     * Boxed and defaulted to 0, but setExpires can store null, which getExpires returns unchanged.
     */
    private Integer expires = 0;
    /**
     * Left null by default; getExpiresInSeconds reports null as 0.
     */
    private Integer expiresInSeconds;
    private String scope;

    private String userId     = "0";
    /**
     * Stored as a byte; setAccountTypeCode narrows an int by casting, so 300 becomes 44.
     */
    private byte accountType  = 0;

    private String socialId   = "";

    private String nickName   = "";
    private String photoUrl   = "";
    private String email      = "";

    private String  serverAuthCode;
    /**
     * Seconds since the epoch at which fromToken built this user; 0 until then.
     */
    private long  tokenTime = 0;

    private long  updateTime   = 0;

    private int    coins;
    private int    quizLevel;
    private String quizLevelDesc;
    /**
     * Exposed through getTodayCoins and setTodayCoins.
     */
    private int todayCoinsCount= 0;
    private boolean newUserGiftAvailable = false;
    /**
     * Any value above 0 makes isMotivated return true.
     */
    private int motivateType = 0;
    /**
     * Package-private with no modifier, unlike the other fields; fromAccount replaces it from the
     * server account, while fromToken keeps the previous value.
     */
    String      locale = "";

    /**
     * Copies only the five token fields; tokenTime and expiresInSeconds are not carried into the
     * UserToken.
     */
    public static UserToken toUserToken(User user){
        UserToken token = new UserToken();
        token.setAccessToken(user.accessToken);
        token.setExpires(user.expires);
        token.setRefreshToken(user.refreshToken);
        token.setScope(user.scope);
        token.setTokenType(user.tokenType);
        return  token;
    }
    
    /**
     * Identity and token fields, including tokenTime, come from prevUser; account id, coins, quiz
     * level and description, motivate type, today's coins, the gift flag and locale come from the
     * server account.
     */
    public static  User fromAccount(UserAccount userAccount, User prevUser) {
        User user = new User();
        user.setServerAuthCode(prevUser.getServerAuthCode());
        user.setUserId(prevUser.getUserId());
        user.setAccountType(prevUser.getAccountType());
        user.setSocialId(prevUser.getSocialId());
        user.setNickName(prevUser.getNickName());
        user.setPhotoUrl(prevUser.getPhotoUrl());
        user.setExpiresInSeconds(prevUser.getExpiresInSeconds());
        user.setEmail(prevUser.getEmail());
        user.setUpdateTime(prevUser.getUpdateTime());

        user.setAccessToken(prevUser.getAccessToken());
        user.setTokenType(prevUser.getTokenType());
        user.setExpires(prevUser.getExpires());
        user.setRefreshToken(prevUser.getRefreshToken());
        user.setScope(prevUser.getScope());
        user.setTokenTime(prevUser.getTokenTime());

        user.setAccountId(userAccount.getId());
        user.setCoins(userAccount.getCoins());
        user.setQuizLevel(userAccount.getQuizLevel());
        user.setMotivateType(userAccount.getMotivateType());
        user.setTodayCoins(userAccount.getTodayCoins());
        user.setQuizLevelDesc(userAccount.getQuizLevelDesc());
        user.setNewUserGiftAvailable(userAccount.isNewUserGiftAvailable());
        user.setLocale(userAccount.getLocale());
        return user;
    }
    /**
     * Keeps every profile and account field from prevUser, takes the five token fields from the
     * new token, and stamps tokenTime with the current time.
     */
    public static  User fromToken(UserToken token, User prevUser) {
        User user = new User();

        user.setServerAuthCode(prevUser.getServerAuthCode());
        user.setUserId(prevUser.getUserId());
        user.setAccountType(prevUser.getAccountType());
        user.setSocialId(prevUser.getSocialId());
        user.setNickName(prevUser.getNickName());
        user.setPhotoUrl(prevUser.getPhotoUrl());
        user.setExpiresInSeconds(prevUser.getExpiresInSeconds());
        user.setEmail(prevUser.getEmail());
        user.setUpdateTime(prevUser.getUpdateTime());
        user.setLocale(prevUser.getLocale());

        user.setAccountId(prevUser.getAccountId());
        user.setCoins(prevUser.getCoins());
        user.setTodayCoins(prevUser.getTodayCoins());
        user.setQuizLevel(prevUser.getQuizLevel());
        user.setMotivateType(prevUser.getMotivateType());
        user.setQuizLevelDesc(prevUser.getQuizLevelDesc());
        user.setNewUserGiftAvailable(prevUser.isNewUserGiftAvailable());

        user.setAccessToken(token.getAccessToken());
        user.setTokenType(token.getTokenType());
        user.setExpires(token.getExpires());
        user.setRefreshToken(token.getRefreshToken());
        user.setScope(token.getScope());

        // Integer division truncates milliseconds to whole seconds: 5,999 ms gives 5.
        user.tokenTime = System.currentTimeMillis()/1000;

        return  user;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public byte getAccountType() {
        return accountType;
    }

    public int getCoins() {
        return coins;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public Integer getExpires() {
        return expires;
    }

    /**
     * Unboxes safely: a null field is reported as 0.
     */
    public Integer getExpiresInSeconds() {
        return expiresInSeconds == null ? 0: expiresInSeconds;
    }

    public String getLocale() {
        return locale;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSocialId() {
        return socialId;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public int getTodayCoins() {
        return todayCoinsCount;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Labels the output "BaseUser" and lists account fields only; tokens, email and ids other than
     * accountId are left out.
     */
    @Override
    public String toString() {
        return "BaseUser{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", accountType=" + accountType +
                ", quizLevel=" + quizLevel +
                ", coin=" + coins +
                ", newUserGiftAvailable=" + newUserGiftAvailable +
                ", motivateType=" + motivateType +
                ", updateTime=" + updateTime +
                ", locale=" + locale + '}';
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isMotivated(){
        return motivateType > 0;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(byte accountType) {
        this.accountType = accountType;
    }

    /**
     * The cast keeps only the low 8 bits, so codes outside -128 to 127 wrap around.
     */
    public void setAccountTypeCode(int accountTypeCode) {
        this.accountType = (byte)accountTypeCode;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public void setExpiresInSeconds(Integer expiresInSeconds) {
        this.expiresInSeconds = expiresInSeconds;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMotivateType(int motivateType) {
        this.motivateType = motivateType;
    }

    public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
        this.newUserGiftAvailable = newUserGiftAvailable;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setQuizLevel(int quizLevel) {
        this.quizLevel = quizLevel;
    }

    public void setQuizLevelDesc(String quizLevelDesc) {
        this.quizLevelDesc = quizLevelDesc;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    /**
     * Writes the todayCoinsCount field, which toString does not include.
     */
    public void setTodayCoins(int todayCoins) {
        this.todayCoinsCount = todayCoins;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

}
