// Stand-in for the aop library.
package aop.advisor;

import static net.bytebuddy.matcher.ElementMatchers.isAnnotatedWith;
import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;
import static net.bytebuddy.matcher.ElementMatchers.named;

import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.matcher.ElementMatcher;

/**
 * The methods, of classes in the package or below it, that carry the annotation.
 */
public class AnnotationPointcut extends ElementMatcher.Junction.Conjunction<MethodDescription> {
    public AnnotationPointcut(String packages, String annotationClassName) {
        super(isDeclaredBy(nameStartsWith(packages + ".")), isAnnotatedWith(named(annotationClassName)));
    }
}
