document.querySelectorAll(".splide").forEach(function(el){new Splide(el).mount();});
