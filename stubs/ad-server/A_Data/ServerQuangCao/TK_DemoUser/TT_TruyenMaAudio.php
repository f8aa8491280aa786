[
  {"idquangcao": "ca-app-pub-0000000000000000~0000000000"},
  {"idquangcao": "ca-app-pub-0000000000000000/1111111111"},
  {"idquangcao": "ca-app-pub-0000000000000000/2222222222"},
  {"idquangcao": "60000"}
]
