// Stand-in for FML's @Mod annotation, written from this mod's callers; read by standin.Launcher.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The physical sides this entry point is constructed on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
