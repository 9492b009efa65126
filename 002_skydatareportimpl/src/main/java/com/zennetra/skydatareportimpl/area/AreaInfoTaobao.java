package com.zennetra.skydatareportimpl.area;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The device's area as the IP lookup answers it.
 */
@Table(name = "area_info")
public class AreaInfoTaobao {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "ip")
    private String ip;
    @Column(name = "country")
    private String country;
    @Column(name = "region")
    private String region;
    @Column(name = "city")
    private String city;
    @Column(name = "isp")
    private String isp;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }
}
