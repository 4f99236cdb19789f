{
 "headline": "Fahren Sie im Sommer öfter mit der Bahn?",
 "description": "Ergebnis der Umfrage",
 "attention": "Nicht repräsentativ.",
 "choices": 3,
 "total": 200,
 "text0": "Ja",
 "result0": "120",
 "percent0": "60,0 %",
 "text1": "Nein",
 "result1": "60",
 "percent1": "30,0 %",
 "text2": "Weiß nicht",
 "result2": "20",
 "percent2": "10,0 %"
}
