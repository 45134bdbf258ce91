// Stand-in for the handheld SDK's ConfigurationException: the device has no such reader.
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
}
