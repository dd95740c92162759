/*
 * Holds configuration constants, here the preference key for the Umeng registration id.
 */
package bll;

/**
 * 系统配置类
 */
public class Configuration {
    public static class SP_KEY{
        public final static String UmengRegistrationId="UmengRegistrationId";
    }
}
