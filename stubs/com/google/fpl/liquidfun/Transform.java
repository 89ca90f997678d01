// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
// Only the identity transform: shapes carry their own position here.
package com.google.fpl.liquidfun;

public class Transform {
}
