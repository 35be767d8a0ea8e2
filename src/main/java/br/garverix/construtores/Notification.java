/*
 * Holds the content of one notification as strings: id, titles, icons, priority, text, summary,
 * big text, big picture, type, acao and idLastNotification, plus two lists, one of
 * NotificationAddLine and one of NotificationAddAction. There is no constructor besides the
 * default, so every field, including both lists, is null until its setter runs. Getters return
 * stored values and lists exactly as set, with no copying, parsing or defaults. Values such as
 * priority and the icons stay as text here, so any conversion to numbers or images must happen in
 * the code that reads them.
 */
package br.garverix.construtores;

import java.util.List;

public class Notification {
    private String id;
    private String contenttitle;
    private String largeicon;
    /**
     * A String, not a number, so ordering or comparing priorities needs parsing first.
     */
    private String priority;
    private String contenttext;
    private String smallicon;
    private String summarytext;
    private String bigtext;
    private String bigcontenttitle;
    private String bigpicture;
    /**
     * Stored by reference; an absent list stays null rather than empty, so callers must null-check
     * before iterating.
     */
    private List<NotificationAddLine> addline;
    /**
     * Same rule as addline: null until set, and held as the very list passed in.
     */
    private List<NotificationAddAction> addaction;
    private String type;
    private String acao;
    private String idLastNotification;

    public void setIdLastNotification(String idLastNotification) {
        this.idLastNotification = idLastNotification;
    }

    public String getIdLastNotification() {
        return idLastNotification;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getAcao() {
        return acao;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContenttitle() {
        return contenttitle;
    }

    public void setContenttitle(String contenttitle) {
        this.contenttitle = contenttitle;
    }

    public String getLargeicon() {
        return largeicon;
    }

    public void setLargeicon(String largeicon) {
        this.largeicon = largeicon;
    }

    public String getContenttext() {
        return contenttext;
    }

    public void setContenttext(String contenttext) {
        this.contenttext = contenttext;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSmallicon() {
        return smallicon;
    }

    public void setSmallicon(String smallicon) {
        this.smallicon = smallicon;
    }

    public String getSummarytext() {
        return summarytext;
    }

    public void setSummarytext(String summarytext) {
        this.summarytext = summarytext;
    }

    public String getBigtext() {
        return bigtext;
    }

    public void setBigtext(String bigtext) {
        this.bigtext = bigtext;
    }

    public String getBigcontenttitle() {
        return bigcontenttitle;
    }

    public void setBigcontenttitle(String bigcontenttitle) {
        this.bigcontenttitle = bigcontenttitle;
    }

    public String getBigpicture() {
        return bigpicture;
    }

    public void setBigpicture(String bigpicture) {
        this.bigpicture = bigpicture;
    }

    public List<NotificationAddLine> getAddline() {
        return addline;
    }

    public void setAddline(List<NotificationAddLine> addline) {
        this.addline = addline;
    }

    public List<NotificationAddAction> getAddaction() {
        return addaction;
    }

    public void setAddaction(List<NotificationAddAction> addaction) {
        this.addaction = addaction;
    }
}
