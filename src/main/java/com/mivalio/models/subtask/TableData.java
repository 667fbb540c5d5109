package com.mivalio.models.subtask;

import java.util.List;

/**
 * A table custom field's value: column heads, rows of cells, and the sub-heads the table screen
 * adds.
 */
public class TableData {
    private List<Head> head;
    private List<BodyList> body;
    private List<SubHead> subHead;

    public List<Head> getHead() { return head; }
    public void setHead(List<Head> head) { this.head = head; }
    public List<BodyList> getBody() { return body; }
    public void setBody(List<BodyList> body) { this.body = body; }
    public List<SubHead> getSubHead() { return subHead; }
    public void setSubHead(List<SubHead> subHead) { this.subHead = subHead; }
}
