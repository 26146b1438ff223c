// Stand-in for the aop library.
package aop.impl;

import aop.Events;
import aop.event.BeforeEvent;
import aop.event.ReturnEvent;
import aop.event.ThrowableEvent;
import aop.listener.MethodListener;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.agent.builder.ResettableClassFileTransformer;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.implementation.bytecode.assign.Assigner;
import net.bytebuddy.matcher.ElementMatcher;

/**
 * The JVM's one Events: an agent weaves the methods that the listeners match.
 */
public class EventsImpl implements Events {
    private static final EventsImpl INSTANCE = new EventsImpl();

    private final Instrumentation instrumentation = ByteBuddyAgent.install();

    private final Map<MethodListener, ElementMatcher<? super MethodDescription>> listeners = new ConcurrentHashMap<>();

    private ResettableClassFileTransformer transformer;

    public static EventsImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void addEventListener(String methodSignature, MethodListener listener) {
        addEventListener(method -> signature(method).equals(methodSignature), listener);
    }

    @Override
    public synchronized void addEventListener(ElementMatcher<? super MethodDescription> pointcut, MethodListener listener) {
        listeners.put(listener, pointcut);
        if (transformer != null) {
            transformer.reset(instrumentation, AgentBuilder.RedefinitionStrategy.DISABLED);
        }
        // Installed anew, the agent retransforms the loaded classes that the listeners now match.
        transformer = new AgentBuilder.Default()
                .disableClassFormatChanges()
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .type(type -> !type.getDeclaredMethods().filter(this::matches).isEmpty())
                .transform((builder, type, loader, module, domain) -> builder.visit(Advice.to(EventsImpl.class).on(this::matches)))
                .installOn(instrumentation);
    }

    private boolean matches(MethodDescription method) {
        return listeners.values().stream().anyMatch(pointcut -> pointcut.matches(method));
    }

    private static String signature(MethodDescription method) {
        return method.getDeclaringType().asErasure().getName() + "." + method.getName() + method.getParameters()
                .asTypeList().asErasures().stream().map(TypeDescription::getName).collect(Collectors.joining(",", "(", ")"));
    }

    /**
     * Called by woven code: before on each listener that matches the method.
     */
    @Advice.OnMethodEnter(inline = false)
    public static Map<MethodListener, BeforeEvent> before(@Advice.This(optional = true) Object target, @Advice.Origin Method method) {
        MethodDescription description = new MethodDescription.ForLoadedMethod(method);
        String signature = signature(description);
        Map<MethodListener, BeforeEvent> calls = new LinkedHashMap<>();
        INSTANCE.listeners.forEach((listener, pointcut) -> {
            if (pointcut.matches(description)) {
                BeforeEvent event = new BeforeEvent(target, signature);
                listener.before(event);
                calls.put(listener, event);
            }
        });
        return calls;
    }

    @Advice.OnMethodExit(onThrowable = Throwable.class)
    private static void exit(@Advice.Enter Map<MethodListener, BeforeEvent> calls, @Advice.Thrown Throwable thrown,
            @Advice.Return(readOnly = false, typing = Assigner.Typing.DYNAMIC) Object returned) {
        returned = after(calls, returned, thrown);
    }

    /**
     * Called by woven code: exception or afterReturn on each listener called before; gives back the return value.
     */
    public static Object after(Map<MethodListener, BeforeEvent> calls, Object returned, Throwable thrown) {
        for (Map.Entry<MethodListener, BeforeEvent> call : calls.entrySet()) {
            if (thrown != null) {
                call.getKey().exception(new ThrowableEvent(call.getValue(), thrown));
            } else {
                ReturnEvent event = new ReturnEvent(call.getValue(), returned);
                call.getKey().afterReturn(event);
                returned = event.getReturn();
            }
        }
        return returned;
    }
}
