/* Stand-in for the LiquidFun native libraries: built twice into empty libliquidfun.so and
 * libliquidfun_jni.so, only so that System.loadLibrary succeeds. The engine itself is the Java
 * stand-in in stubs/com/google/fpl/liquidfun. */
void liquidfun_stand_in(void) {}
