package channel;

import android.content.Context;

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
   * The context is only forwarded to the nested request. Null fields are left unset.
   */
  b8.d_2 toPigeon(Context context) {
    b8.d_2.a_2 pigeonInstance = new b8.d_2.a_2();
    if (enabled != null) {
      pigeonInstance.c(enabled);
    }
    if (request != null) {
      pigeonInstance.b(request.toPigeon(context));
    }
    return pigeonInstance.a();
  }

  private final IdListRequest request;

  IdListRequest getRequest() {
    return request;
  }

  private final Boolean enabled;

  Boolean getEnabled() {
    return enabled;
  }

  /**
   * Equality compares by value and recurses into IdListRequest.equals for the nested request.
   * hashCode hashes the same two fields.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof FilterRequest)) {
      return false;
    }
    FilterRequest that = (FilterRequest) o;
    return Objects.equals(enabled, that.getEnabled()) && Objects.equals(request, that.getRequest());
  }

  @Override
  public int hashCode() {
    return Objects.hash(enabled, request);
  }
}
