/* Stand-in for the Umeng update SDK (an update service that always answers "no update"): an update's details. */
package com.umeng.update;

public class UpdateResponse {
}
