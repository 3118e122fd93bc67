/* Shared by the bundled pages: the part after '#' is "<platform>/<sessionId>/..." (android) or "pc/..." */
function hashParts() {
  var h = location.hash.replace(/^#/, '');
  return h ? h.split('/') : [];
}
function app() {
  return window.HtmlInteractUtil;
}
function call(name) {
  var a = app(), args = Array.prototype.slice.call(arguments, 1);
  if (a && a[name]) {
    return a[name].apply(a, args);
  }
}
