package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Returns the Java [Class] corresponding to this Kotlin [KClass].
 */
public val <T : Any> KClass<T>.java: Class<T>
    @Suppress("UNCHECKED_CAST")
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * Returns the Java [Class] corresponding to this Kotlin [KClass].
 * If this class represents a primitive type, the corresponding wrapper type is returned.
 */
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    @Suppress("UNCHECKED_CAST")
    get() {
        // The cast holds only for KClass instances backed by a Java class; others throw
        // ClassCastException.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        return when {
            // A primitive jClass is mapped by name to its boxed wrapper, so int becomes
            // java.lang.Integer.
            !jClass.isPrimitive -> jClass as Class<T>
            jClass.name == "boolean" -> java.lang.Boolean::class.java as Class<T>
            jClass.name == "char" -> java.lang.Character::class.java as Class<T>
            jClass.name == "byte" -> java.lang.Byte::class.java as Class<T>
            jClass.name == "short" -> java.lang.Short::class.java as Class<T>
            jClass.name == "int" -> java.lang.Integer::class.java as Class<T>
            jClass.name == "float" -> java.lang.Float::class.java as Class<T>
            jClass.name == "long" -> java.lang.Long::class.java as Class<T>
            jClass.name == "double" -> java.lang.Double::class.java as Class<T>
            // void also maps to its object form, java.lang.Void.
            jClass.name == "void" -> java.lang.Void::class.java as Class<T>
            else -> jClass as Class<T>
        }
    }

/**
 * Returns the Kotlin class corresponding to this Java class.
 */
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this)
