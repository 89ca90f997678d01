// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
// Every body is static here: its fixtures are walls the particles can't enter.
package com.google.fpl.liquidfun;

/**
 * Has none of LiquidFun's BodyDef fields, such as type or position.
 */
public class BodyDef {
}
