package com.mivalio.models.jungleworks;

/**
 * Response type of the distance-matrix call; nothing reads its contents.
 */
public class DistanceMatrix {
}
