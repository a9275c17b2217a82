/*
 * Class with no members; instances carry no state.
 */
package com.lanlazo.misnap.values;

public class Token {
}
