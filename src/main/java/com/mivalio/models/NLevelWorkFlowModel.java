package com.mivalio.models;

/**
 * N-level workflow response; only its data type is kept, by Dependencies through Paper.
 */
public class NLevelWorkFlowModel {

    /**
     * N-level workflow data; nothing reads its contents.
     */
    public static class NLevelWorkFlowData {
    }
}
