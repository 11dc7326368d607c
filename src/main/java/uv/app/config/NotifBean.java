/*
 * Carries one list row as plain getters and setters; because it is Serializable, a whole bean can
 * travel as an Intent extra, as ViewNotifActivityTest does with "bean".
 */
package uv.app.config;

import java.io.Serializable;

/** One notification or promotion as the server sends it. */
public class NotifBean implements Serializable {

    /**
     * Every field is null until set, and isBan holds the banner code as text:
     * ViewNotifActivityTest expects "1" to forward to WebViewActivity and "2" to PromoWebActivity.
     */
    String title, msg1, msg2, link, date, company, isBan;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIsBan() {
        return isBan;
    }

    public void setIsBan(String isBan) {
        this.isBan = isBan;
    }
}
