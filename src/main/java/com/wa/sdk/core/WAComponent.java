/*
 * WAComponentFactory loads the class named in value by reflection and makes an instance with its
 * no-arg constructor. It caches that instance under "plaf/module", for example "CSC/CSC". The bean
 * has a no-arg constructor and setters for every field.
 */
package com.wa.sdk.core;

/**
 * One row of the component table: platform, module and the class that implements it.
 */
public class WAComponent {

    private String plaf;
    private String module;
    /**
     * When this is null or empty, WAComponentFactory returns null for the pair and does not try to
     * load any class.
     */
    private String value;
    /**
     * Descriptive text only; it appears in toString and nowhere else in the shown code.
     */
    private String desc;

    public WAComponent() {
    }

    public String getPlaf() {
        return plaf;
    }

    public void setPlaf(String plaf) {
        this.plaf = plaf;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "WAComponent{" +
                "plaf='" + plaf + '\'' +
                ", module='" + module + '\'' +
                ", value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
