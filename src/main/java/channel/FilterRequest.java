/*
 * Value object sent through ChannelMessageCodec, whose fields are written and read in the order
 * enabled, then request; toPigeon builds the library's parameters object and leaves out any field
 * that is null.
 */
package channel;

import android.content.Context;

import com.google.android.ump.ConsentRequestParameters;

import java.util.Objects;

/** Optional flag and id-list request, converted into the library's parameters object. */
class FilterRequest {
  FilterRequest(
    Boolean enabled, 
    IdListRequest request    ) {
      this.enabled = enabled;
      this.request = request;
  }

  /**
   * A null flag leaves the builder's default in place instead of setting false, and a null request
   * adds no debug settings. The context is passed on to IdListRequest.toPigeon.
   */
  ConsentRequestParameters toPigeon(Context context) {
    ConsentRequestParameters.Builder pigeonInstance = new ConsentRequestParameters.Builder();
    if (enabled != null) {
      pigeonInstance.setTagForUnderAgeOfConsent(enabled);
    }
    if (request != null) {
      pigeonInstance.setConsentDebugSettings(request.toPigeon(context));
    }
    return pigeonInstance.build();
  }

  private final IdListRequest request;

  IdListRequest getRequest() {
    return request;
  }

  private final Boolean enabled;

  Boolean getEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof FilterRequest)) {
      return false;
    }
    FilterRequest that = (FilterRequest) o;
    // Both fields are compared with null-safe equals, and the nested request uses
    // IdListRequest.equals; hashCode uses the same two fields, so equal objects hash alike.
    return Objects.equals(enabled, that.getEnabled()) && Objects.equals(request, that.getRequest());
  }

  @Override
  public int hashCode() {
    return Objects.hash(enabled, request);
  }
}
