package cn.drarara.city.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission used for push message delivery.
   */
  public static final class permission {
    /**
     * 极光推送部分
     */
    public static final String JPUSH_MESSAGE="cn.drarara.city.client.permission.JPUSH_MESSAGE";
  }
}
