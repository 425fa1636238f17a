package com.norveria.android.olumokyanusu.a;

import java.io.Serializable;

/**
 * An info card from "Infos/Season_1", filled by field name. Serializable so it can travel as the
 * "info" extra that InfoDetailActivity reads. The _en fields hold the English variants.
 */
public class Info implements Serializable {
    private String name, name_en;
    private String info, info_en;
    private String source, source_en;
    private boolean read;

    public Info() {
    }

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getInfo() {
        return info;
    }

    public String getInfo_en() {
        return info_en;
    }

    public String getSource() {
        return source;
    }

    public String getSource_en() {
        return source_en;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
