/*
 * Names a region by its x and z and a dimension path.
 */
package net.mellalor.shaolib.caching;

public record RegionKey(int regionX, int regionZ, String dimensionPath) {
}
