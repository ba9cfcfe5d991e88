/*
 * Unlike the other request paths, URL here is a full absolute address.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqAppVersion {
    public static final String URL = "http://www.school-app.example/mobile.php?mod=download&ac=getLastVer&solfcode=AZKHD";
}
