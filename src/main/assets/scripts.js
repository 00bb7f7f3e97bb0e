// Book chapter page. Called by ScreenSlidePageFragment and friends; answers through Android (WebAppInterface).
function setClass(name, on) {
    var el = document.documentElement;
    var list = (' ' + el.className + ' ').replace(' ' + name + ' ', ' ');
    el.className = (list + (on ? name : '')).replace(/^\s+|\s+$/g, '');
}
function setFontSize(n) {
    document.documentElement.className = document.documentElement.className.replace(/textSize\d+/g, '');
    setClass('textSize' + n, true);
}
function nightMode(on) { setClass('nightMode', on); }
function hideStoryTranslation2(hide, night) {
    setClass('hideTranslation', hide);
    nightMode(night);
}
function setFontName(name) {
    setClass('roboto', false); setClass('lora', false); setClass('andada', false);
    setClass(name, true);
}
function adjustTablet() { setClass('tablet', true); }
function pageTop() { return Math.round(window.pageYOffset); }
function pageHeight() { return Math.round(document.documentElement.scrollHeight); }
function scrollIntoView(id) {
    var el = document.getElementById(id);
    if (el) el.scrollIntoView();
}
// ids and storyIds are comma lists ending in a comma; fragments not in storyIds are hidden.
function hideFragments(ids, storyIds) {
    var all = ids.split(','), story = ',' + storyIds;
    for (var i = 0; i < all.length; i++) {
        var el = all[i] && document.getElementById(all[i]);
        if (el && story.indexOf(',' + all[i] + ',') < 0) el.style.display = 'none';
    }
    Android.hideFragmentsDone();
}
function getScrollPosition(id) {
    var el = document.getElementById(id);
    if (!el) return;
    var top = Math.floor(el.getBoundingClientRect().top + window.pageYOffset);
    Android.getTopOffset(top, top, id);
}
// top was saved when the page was height high; the font size may have changed since.
function scrollToWithHeight(top, height) {
    window.scrollTo(0, height > 0 ? Math.round(top * pageHeight() / height) : top);
}
function getCurrentPosition() { Android.getCurrentPosition(pageTop()); }
function onScrollFunction() { Android.onScroll(pageTop(), pageHeight()); }
window.addEventListener('scroll', onScrollFunction);
