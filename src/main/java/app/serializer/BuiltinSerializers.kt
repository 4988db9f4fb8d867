/*
 * Collects top-level functions that each return a c_2<*> value. The parameterless ones return a
 * fixed value from S8. The generic builders construct a new object on each call from the c_2
 * arguments passed in. Each receiver extension named serializer carries @JvmName, so Java callers
 * see it under a distinct name.
 */
package app.serializer

import O8.c_2
import S8.B0_2
import S8.C_2
import S8.D_2
import S8.G0_2
import S8.H0_2
import S8.I0_2
import S8.I_2
import S8.J_2
import S8.L0_2
import S8.O0_2
import S8.P0_2
import S8.R0_2
import S8.S0_2
import S8.T_2
import S8.U0_2
import S8.U_2
import S8.V0_2
import S8.X0_2
import S8.Y0_2
import S8.Y_2
import S8.Z0_2
import S8.d0_2
import S8.e0_2
import S8.f0_2
import S8.f_2
import S8.h_2
import S8.i_2
import S8.k_2
import S8.l0_2
import S8.l_2
import S8.n0_2
import S8.q_2
import S8.r_2
import kotlin.jvm.internal.M_2
import kotlin.jvm.internal.N_2
import kotlin.jvm.internal.d_2
import kotlin.jvm.internal.e_2
import kotlin.jvm.internal.g_2
import kotlin.jvm.internal.t_2
import kotlin.time.b_2
import n8.B_2
import n8.G_2
import n8.z_2

@JvmName("stringSerializer")
public fun t_2.serializer(): c_2<*> = e0_2

@JvmName("charSerializer")
public fun M_2.serializer(): c_2<*> = H0_2

@JvmName("shortSerializer")
public fun N_2.serializer(): c_2<*> = I0_2

@JvmName("ulongSerializer")
public fun b_2.a_2.serializer(): c_2<*> = D_2

@JvmName("uintSerializer")
public fun z_2.a_2.serializer(): c_2<*> = P0_2

@JvmName("ushortSerializer")
public fun B_2.a_2.serializer(): c_2<*> = S0_2

@JvmName("uByteSerializer")
public fun n8.D_2.a_2.serializer(): c_2<*> = V0_2

/**
 * This differs from ulongSerializer only in letter case, and it returns Y0_2 where that one
 * returns D_2.
 */
@JvmName("uLongSerializer")
public fun G_2.a_2.serializer(): c_2<*> = Y0_2

/**
 * Each call builds a new B0_2 from the class reference and the element argument; nothing is
 * cached.
 */
public fun <T : Any> contextualSerializer(kClass: C8.c_2<T>, elementSerializer: c_2<T>): c_2<*> =
    B0_2(kClass, elementSerializer)

public fun intSerializer(): c_2<*> = h_2

public fun longSerializer(): c_2<*> = k_2

public fun floatSerializer(): c_2<*> = q_2

public fun doubleSerializer(): c_2<*> = S8.B_2

public fun byteSerializer(): c_2<*> = I_2

public fun booleanSerializer(): c_2<*> = T_2

public fun <T> listSerializer(elementSerializer: c_2<T>): c_2<*> = f_2(elementSerializer)

public fun unitSerializer(): c_2<*> = d0_2

/**
 * The three map builders differ only in the class they construct (f0_2, Y_2, n0_2), and each takes
 * the key argument before the value argument.
 */
public fun <K, V> mapSerializer(keySerializer: c_2<K>, valueSerializer: c_2<V>): c_2<*> =
    f0_2(keySerializer, valueSerializer)

public fun <K, V> hashMapSerializer(keySerializer: c_2<K>, valueSerializer: c_2<V>): c_2<*> =
    Y_2(keySerializer, valueSerializer)

public fun <K, V> linkedHashMapSerializer(keySerializer: c_2<K>, valueSerializer: c_2<V>): c_2<*> =
    n0_2(keySerializer, valueSerializer)

public fun nothingSerializer(): c_2<*> = G0_2

public fun <A, B, C> triple(
    aSerializer: c_2<A>,
    bSerializer: c_2<B>,
    cSerializer: c_2<C>,
): c_2<*> = L0_2(aSerializer, bSerializer, cSerializer)

public fun charArraySerializer(): c_2<*> = O0_2

public fun intArraySerializer(): c_2<*> = R0_2

public fun longArraySerializer(): c_2<*> = U0_2

public fun shortArraySerializer(): c_2<*> = X0_2

/**
 * This wraps the receiver in l0_2 only when descriptor.b() is false; when b() is true, the
 * receiver itself is returned unchanged.
 */
@JvmName("nullableSerializer")
public fun <T : Any> c_2<T>.serializer(): c_2<*> =
    if (!descriptor.b()) l0_2(this) else this

/**
 * This shares its JVM name with the parameterless unitSerializer(), but it takes Unit as a
 * parameter and returns Z0_2 rather than d0_2.
 */
@JvmName("unitSerializer")
public fun Unit.serializer(): c_2<*> = Z0_2

@JvmName("durationSerializer")
public fun d_2.serializer(): c_2<*> = i_2

@JvmName("ulongArraySerializer")
public fun e_2.serializer(): c_2<*> = l_2

@JvmName("uintArraySerializer")
public fun g_2.serializer(): c_2<*> = r_2

@JvmName("floatArraySerializer")
public fun kotlin.jvm.internal.k_2.serializer(): c_2<*> = C_2

@JvmName("doubleArraySerializer")
public fun kotlin.jvm.internal.l_2.serializer(): c_2<*> = J_2

@JvmName("booleanArraySerializer")
public fun kotlin.jvm.internal.r_2.serializer(): c_2<*> = U_2
