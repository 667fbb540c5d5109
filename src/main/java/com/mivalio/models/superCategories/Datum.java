/*
 * Holds one super category's form id and tip settings as fields with getters, and with setters for
 * all but isTipEnabled.
 */
package com.mivalio.models.superCategories;

import java.util.List;

/**
 * One super category with the tip settings of its form. Integer flags may be absent (null).
 */
public class Datum {
    private Integer formId;
    /**
     * Boxed, so it is null when absent, and unboxing it, for example in a comparison with 1,
     * throws NullPointerException.
     */
    private Integer isTipEnabled;
    private Integer paymentStep;
    private List<Double> tipDefaultVlues;
    /**
     * Primitive, so an absent tip type reads as 0.
     */
    private int tip_type;

    public Integer getFormId() { return formId; }
    public void setFormId(Integer formId) { this.formId = formId; }
    public Integer getIsTipEnabled() { return isTipEnabled; }
    public Integer getPaymentStep() { return paymentStep; }
    public void setPaymentStep(Integer paymentStep) { this.paymentStep = paymentStep; }
    public List<Double> getTipDefaultVlues() { return tipDefaultVlues; }
    public void setTipDefaultVlues(List<Double> tipDefaultVlues) { this.tipDefaultVlues = tipDefaultVlues; }
    public int getTip_type() { return tip_type; }
    public void setTip_type(int tip_type) { this.tip_type = tip_type; }
}
