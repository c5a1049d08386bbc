package GarteVex.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

/**
 * Calls throw UnsatisfiedLinkError until a native library supplies these bodies.
 */
public class Hidden0 {

    /**
     * Both annotations keep these frames out of stack traces.
     */
    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_0_70(Class class_);


    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_1_530(Class class_);
}
