/*
 * Plain text holder that UsageListBinder reads one row from; every field starts null and is filled
 * through setters.
 */
package zennotec.dailydatausage.models;

/**
 * One row of the usage list: the period's name and its figures as text. The SIM two figures
 * stay null on a single-SIM phone.
 */
public class UsageItem {
    private String name;
    /**
     * Figures are text and are shown exactly as stored; nothing here formats bytes.
     */
    private String wifiReceived;
    private String wifiSent;
    /**
     * The total is a field of its own, not computed from received and sent, so whatever fills the
     * row must set it.
     */
    private String wifiTotal;
    private String simOneReceived;
    private String simOneSent;
    private String simOneTotal;
    /**
     * UsageListBinder checks only simTwoReceived to hide the SIM two line, so if it is null,
     * simTwoSent and simTwoTotal are not shown even when set.
     */
    private String simTwoReceived;
    private String simTwoSent;
    private String simTwoTotal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWifiReceived() {
        return wifiReceived;
    }

    public void setWifiReceived(String wifiReceived) {
        this.wifiReceived = wifiReceived;
    }

    public String getWifiSent() {
        return wifiSent;
    }

    public void setWifiSent(String wifiSent) {
        this.wifiSent = wifiSent;
    }

    public String getWifiTotal() {
        return wifiTotal;
    }

    public void setWifiTotal(String wifiTotal) {
        this.wifiTotal = wifiTotal;
    }

    public String getSimOneReceived() {
        return simOneReceived;
    }

    public void setSimOneReceived(String simOneReceived) {
        this.simOneReceived = simOneReceived;
    }

    public String getSimOneSent() {
        return simOneSent;
    }

    public void setSimOneSent(String simOneSent) {
        this.simOneSent = simOneSent;
    }

    public String getSimOneTotal() {
        return simOneTotal;
    }

    public void setSimOneTotal(String simOneTotal) {
        this.simOneTotal = simOneTotal;
    }

    public String getSimTwoReceived() {
        return simTwoReceived;
    }

    public void setSimTwoReceived(String simTwoReceived) {
        this.simTwoReceived = simTwoReceived;
    }

    public String getSimTwoSent() {
        return simTwoSent;
    }

    public void setSimTwoSent(String simTwoSent) {
        this.simTwoSent = simTwoSent;
    }

    public String getSimTwoTotal() {
        return simTwoTotal;
    }

    public void setSimTwoTotal(String simTwoTotal) {
        this.simTwoTotal = simTwoTotal;
    }
}
