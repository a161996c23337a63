// Stand-in for Realm's @RealmModule: in-memory replacement, names the classes a module brings into
// a configuration (the store registers the listed classes in its schema when it opens).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Realm's annotation also has classNamingPolicy and fieldNamingPolicy; this one does not.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
