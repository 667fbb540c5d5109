package com.mivalio.models.subtask;

import java.util.ArrayList;

/**
 * One table row: its cells in column order.
 */
public class BodyList extends ArrayList<Body> {
}
