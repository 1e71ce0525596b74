/*
 * Lists the accepted version codes for int values annotated @VersionType; with SOURCE retention
 * the check exists only for lint and the compiler, and each constant's value equals the digits in
 * its name.
 */
package com.symetia.ceibaii.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({VersionType.VERSION_241, VersionType.VERSION_251, VersionType.VERSION_262, VersionType.VERSION_264,VersionType.VERSION_267,VersionType.VERSION_268 , VersionType.VERSION_310,VersionType.VERSION_321})
@Retention(RetentionPolicy.SOURCE)
public @interface VersionType {
    int VERSION_241 = 241;
    int VERSION_310 = 310;
    int VERSION_251 = 251;
    int VERSION_262 = 262;
    int VERSION_264 = 264;
    int VERSION_267 = 267;
    int VERSION_268 = 268;
    int VERSION_321 = 321;
}
