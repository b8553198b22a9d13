/*
 * Declares a class with no fields or methods of its own.
 */
package com.fenvafen.musicabossanova.Pojo;

public class AdvertisingOwnData {
}
