/*
 * Empty interface; it declares no methods, so implementing it adds no obligations.
 */
package com.lorvalio.ysmplayer;

public interface IFlyFileRecorderController {
	
}
