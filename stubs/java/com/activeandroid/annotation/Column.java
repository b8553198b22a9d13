package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid's column annotation (no registry here serves that library): names the
 * column of a Model field and what deleting the row it points to does.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    /**
     * Unlike ActiveAndroid, this stub offers only two foreign-key actions.
     */
    enum ForeignKeyAction {
        NO_ACTION, CASCADE
    }
}
