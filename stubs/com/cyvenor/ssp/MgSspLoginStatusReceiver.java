/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): handed to MgSspSdkCallback.gotoLogin so the
 * app could report a vendor login. The stand-in never asks for one.
 */
package com.cyvenor.ssp;

public interface MgSspLoginStatusReceiver {
}
