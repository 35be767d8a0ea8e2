/*
 * Empty type that the check-in API reply is deserialized into.
 */
package br.garverix.fcm;

public class CheckinResponse {

}
