// Article page. Called by ArticleReaderActivity and friends; answers through Android (ArticleWebInterface).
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
function hideStoryTranslation(hide, night) {
    setClass('hideTranslation', hide);
    nightMode(night);
}
var hideStoryTranslation2 = hideStoryTranslation;
function setFontName(name) {
    setClass('roboto', false); setClass('lora', false); setClass('andada', false);
    setClass(name, true);
}
function pageTop() { return Math.round(window.pageYOffset); }
function pageHeight() { return Math.round(document.documentElement.scrollHeight); }
function elementTop(el) { return Math.floor(el.getBoundingClientRect().top + window.pageYOffset); }
function scrollToWithHeight(top, height) {
    window.scrollTo(0, height > 0 ? Math.round(top * pageHeight() / height) : top);
}
function scrollToView(docId) {
    var el = document.getElementById(docId);
    if (el) el.scrollIntoView();
}
// Web-only parts of an article (also hidden by magazine-style.css, so the layout does not jump).
function hideMagazineElements() {
    var els = document.querySelectorAll('.app-hide');
    for (var i = 0; i < els.length; i++) els[i].style.display = 'none';
}
function onScrollFunction() { Android.onScroll(pageTop(), pageHeight()); }
// Sections are h2/h3/h4 headings with an id: levels 0/1/2.
function getMagazineTOC() {
    var els = document.querySelectorAll('h2[id], h3[id], h4[id]'), toc = [];
    for (var i = 0; i < els.length; i++) {
        toc.push({documentId: els[i].id, title: els[i].textContent.replace(/^\s+|\s+$/g, ''),
            order: i, level: parseInt(els[i].tagName.charAt(1), 10) - 2});
    }
    Android.magazineTOC(JSON.stringify(toc));
}
// ids is a comma list ending in a comma, in TOC order.
function getMagazineScrollPos(ids) {
    var list = ids.split(','), pos = [];
    for (var i = 0; i < list.length; i++) {
        var el = document.getElementById(list[i]);
        if (list[i]) pos.push(el ? elementTop(el) : 0);
    }
    Android.magazineScrollPos(pos);
}
window.addEventListener('scroll', onScrollFunction);
