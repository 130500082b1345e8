/*
 * Declares ShaoServerLevel, a class with an empty body.
 */
package net.mellalor.shaolib.projectile;

public class ShaoServerLevel {
}
