/*
 * Stand-in for the ShipBook SDK's log severities (see ShipBook).
 */
package io.shipbook.shipbooksdk.Models;

public enum Severity {
    Error, Warning, Info, Debug, Verbose
}
