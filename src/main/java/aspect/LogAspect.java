/*
 * An AspectJ aspect that writes an error-level log line under the tag TAG before each execution of
 * ConnectionHelp.handleUrl. The static initializer creates the single instance and keeps any
 * failure in initError, which getInstance passes on inside NoAspectBoundException when no instance
 * exists.
 */
package aspect;

import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class LogAspect {

    public static LogAspect instance;
    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void createInstance() {
        instance = new LogAspect();
    }

    public static LogAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.cydarex.qkvideo.utils.ams.MethodAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    //ConnectionHelp handleUrl

    @Pointcut("execution(* com.arialyy.aria.http.ConnectionHelp.handleUrl(..))")
    public void handleUrlPointcut() {
    }

    //方法执行前插入日志代码
    @Before("handleUrlPointcut()")
    public void logBefore(JoinPoint joinPoint) {
        // joinPoint.toString() gives the join point's kind and signature, for example an
        // execution(...) text naming handleUrl.
        Log.e("TAG", "before method:" + joinPoint.toString());
    }

}
