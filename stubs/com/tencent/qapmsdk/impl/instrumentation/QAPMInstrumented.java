// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented): marks a
// class the monitoring SDK's build plugin has instrumented. It carries no behaviour.
package com.tencent.qapmsdk.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface QAPMInstrumented {
}
