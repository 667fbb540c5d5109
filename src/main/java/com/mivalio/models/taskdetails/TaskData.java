/*
 * Holds one task as a task-details response returns it. Only formId has a setter. jobStatus is a
 * boxed Integer, so it can be null when the status is absent, while the int ids fall back to 0.
 */
package com.mivalio.models.taskdetails;

import java.io.Serializable;

/**
 * One task: ids, status, address, the agent who did it, and its fields.
 */
public class TaskData implements Serializable {
    private int jobId;
    private String jobHash;
    private int formId;
    /**
     * Boxed, so callers must check for null before unboxing.
     */
    private Integer jobStatus;
    private String jobAddress;
    private String fleetName;
    private String fleetImage;
    private Fields fields;

    public int getJobId() { return jobId; }
    public String getJobHash() { return jobHash; }
    public int getFormId() { return formId; }
    public void setFormId(int formId) { this.formId = formId; }
    public Integer getJobStatus() { return jobStatus; }
    public String getJobAddress() { return jobAddress; }
    public String getFleetName() { return fleetName; }
    public String getFleetImage() { return fleetImage; }
    public Fields getFields() { return fields; }
}
