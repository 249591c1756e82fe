/*
 * Builds the display data for one agreement from its type key: a title, an optional URL, content,
 * and for the first-launch notice a list of linked agreements. obtain dispatches to one private
 * factory per TYPE_ constant. Apart from the first-launch notice, the factories read their content
 * from string resources through UnityPlayer.currentActivity, so a Unity activity must be running
 * when obtain is called. Every factory marks its result as opened.
 */
package com.spark.privacysupport;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>协议信息结果</p>
 */
public class ProtocolResult {
  private boolean opened;
  private String name;
  private String url;
  private String content;
  /**
   * Set only by obtainFirst; results of the other factories leave it null.
   */
  private List<ProtocolInfo> protocolList;

  public boolean isOpened() {
    return opened;
  }

  public void setOpened(boolean opened) {
    this.opened = opened;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public List<ProtocolInfo> getProtocolList() {
    return protocolList;
  }

  public void setProtocolList(List<ProtocolInfo> protocolList) {
    this.protocolList = protocolList;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public static ProtocolResult obtain(String type) {
    // Switching on a String throws NullPointerException for a null type; an unrecognised type
    // falls through to the null return below.
    switch (type) {
      case ProtocolInfo.TYPE_FIRST:
        return obtainFirst();
      case ProtocolInfo.TYPE_POLICY:
        return obtainPolicy();
      case ProtocolInfo.TYPE_REDUCE:
        return obtainReduce();
      case ProtocolInfo.TYPE_USER:
        return obtainUser();
      case ProtocolInfo.TYPE_THIRD:
        return obtainThirdSDK();
    }
    return null;
  }

  private static ProtocolResult obtainFirst() {
    ProtocolResult result = new ProtocolResult();
    result.setOpened(true);
    result.setName("温馨提示");
    // Inline HTML whose anchor tags carry no href, so the four titles are plain text; the linked
    // agreements are supplied separately through the protocol list.
    result.setContent("<!DOCTYPE html>\n" +
        "<html>\n" +
        "<h2 style=\"text-align: center;\">温馨提示</h2>\n" +
        "<p>\n" +
        "亲爱的用户，欢迎您使用精灵学伴！</p>\n" +
        "<p>我们非常重视您的隐私和个人信息保护，为了向您提供更好的服务和更优质的体验，在您使用精灵学伴App以前，请您务必认真阅读</p>\n" +
        "<a>《精灵学伴-儿童隐私政策》</a>" +
        "<a>《精灵学伴-隐私政策》</a>" +
        "<a>《精灵学伴-用户注册协议》</a>" +
        "<a>《精灵学伴-双减政策响应声明》</a>" +
        "<p>全部条款，您同意并接受前述协议后可开始使用我们的服务。</p>\n" +
        "</html>");
    // Entries are added in this order: user agreement, privacy policy, third-party sharing list,
    // double-reduction statement, then the children's privacy entry from ProtocolInfo.obtainFirst.
    List<ProtocolInfo> protocolList = new ArrayList<>();
    protocolList.add(ProtocolInfo.obtainUser());
    protocolList.add(ProtocolInfo.obtainPolicy());
    protocolList.add(ProtocolInfo.obtainThirdSDK());
    protocolList.add(ProtocolInfo.obtainReduce());
    protocolList.add(ProtocolInfo.obtainFirst());
    result.setProtocolList(protocolList);
    return result;
  }

  private static ProtocolResult obtainReduce() {
    ProtocolResult result = new ProtocolResult();
    result.setOpened(true);
    result.setName("双减政策响应声明");
    result.setUrl("https://www.agreements.example/ai-tutor/agreement/buddy/double-privacy");
    // The text comes from this package's R.string resources, resolved against
    // UnityPlayer.currentActivity; a null activity at this point throws.
    result.setContent(UnityPlayer.currentActivity.getString(R.string.doublereduct));
    return result;
  }

  private static ProtocolResult obtainUser() {
    ProtocolResult result = new ProtocolResult();
    result.setOpened(true);
    result.setName("用户协议");
    result.setUrl("https://www.agreements.example/ai-tutor/agreement/buddy/user-register-privacy");
    result.setContent(UnityPlayer.currentActivity.getString(R.string.regprotocol));
    return result;
  }

  private static ProtocolResult obtainPolicy() {
    ProtocolResult result = new ProtocolResult();
    result.setOpened(true);
    result.setName("隐私政策");
    result.setUrl("https://www.agreements.example/ai-tutor/agreement/buddy/privacy");
    result.setContent(UnityPlayer.currentActivity.getString(R.string.privacy));
    return result;
  }

  private static ProtocolResult obtainThirdSDK() {
    ProtocolResult result = new ProtocolResult();
    result.setOpened(true);
    // TYPE_THIRD lands here, and the result carries the children's privacy title, URL and resource
    // rather than a third-party list.
    result.setName("儿童隐私政策");
    result.setUrl("https://www.agreements.example/ai-tutor/agreement/buddy/child-privacy");
    result.setContent(UnityPlayer.currentActivity.getString(R.string.childprivacy));
    return result;
  }
}
