package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks an ad vendor class whose ads can be loaded ahead of showing (AdManager's fill modes).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Preloadable {
}
