/*
 * Class with no members; instances differ only by identity.
 */
package com.lanlazo.misnap.values;

public class Sentinel {

}
